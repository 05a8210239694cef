/**
 * ${js.title} 修改
 * @author ${js.authorName} ${js.time}
 */
angular.module('${js.appName}').controller('${js.busiName}ModifyController', ['$scope', '$state', '$stateParams', '${js.busiName}Service', function ($scope, $state, $stateParams, service) {
    $scope.item = {};
    service.getById($stateParams.id).then(function (response) {
        $scope.item = response.data.data[0] || {};
    });
    $scope.save = function () {
        service.modifyById($scope.item).then($scope.back);
    };
    $scope.back = function () {
        $state.go('${js.fullBusiState}.list');
    };
}]);
